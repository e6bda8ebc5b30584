import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.GetResponse;

import raltadex.ManejadorCorte;

import interfaces.ControlarServidor;
import interfaces.EstadoServidor;
import interfaces.Infraccion;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import zaldatix.RelojVectorial;
import zaldatix.Servidores;

public class GestorInfracciones extends JDialog implements Infraccion, EstadoServidor , ControlarServidor  {
    private JPanel contentPane;
    private JButton buttonDetener;
    private JTextField statusTextField;

    //Configuracion de la conexion de con RabbitMQ
    private String url = "amqp://localhost:5672";
    private ConnectionFactory factory;
    private Connection connection;
    private Channel channel;

    //Booleano para determina si se avanza paso solo
    private static boolean pasoApaso;
    //Variable para detener el proceso automatico cuando se llega al estado final
    private int estados;

    //Booleano que determina si se envia sin infracciones
    private static boolean sinInfraccion;
    //Probabilidad con la cual se envia un sin infracciones
    private double probabilidad;
    //Variable utilizada para almacenar temporalmente un nro de compra
    private static String nroCompra = "";
    //Si ya hay un consumidor en la cola de control, que atiende todos los pasos
    private boolean escuchandoControl;

    //Strings para Rabbit
    private final static String EXCHANGE_NAME = "mensajes_venta";
    private final static String COLA = "ConsultarInfracciones";
    private final static String COLACONTROL = "Control";

    //Datos de relojes vectoriales
    private Servidores servidor;
    private RelojVectorial reloj;

    //Objeto utilizado en la persistencia del estado
    private ManejadorCorte manejadorCorte;


    public GestorInfracciones() {
        $$$setupUI$$$();
        setContentPane(contentPane);
        setModal(true);
        setLocation(1000, 150);

        buttonDetener.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                detener();
            }
        });

// Llama detener() al cerrar la ventana
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                detener();
            }
        });

// Llama detener() al apretar la tecla ESCAPE
        contentPane.registerKeyboardAction(new ActionListener() {
                                               public void actionPerformed(ActionEvent e) {
                                                   detener();
                                               }
                                           }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        //Setea el estado del sistema
        statusTextField.setText("Servidor corriendo...");
        probabilidad = 1 - obtenerProb();
        sinInfraccion = randomBoolean();
        factory = new ConnectionFactory();
        pasoApaso = obtenerModo();

        //Conexion con la cola
        conexionRabbitmq();
        servidor = Servidores.INFRACCIONES;
        reloj = new RelojVectorial(servidor);
        persistirPeriodicamente();
        manejadorCorte = new ManejadorCorte("servidor_infracciones");
        manejadorCorte.start();
        //Seteo el valor de sin infraccion en el corte de consistencia
        manejadorCorte.setSinInfraccion(sinInfraccion);
        //Debe recibir mensajes
        estadoUno();
    }

    @Override
    public void consultarInfracciones() {
        String clave = "consultar_infracciones";
        recibirMensaje(clave , COLA);
    }

    @Override
    public void sinInfracciones(){
        String mensaje = "";
        String clave = "recibir_infracciones";
        if (sinInfraccion && nroCompra.isEmpty() == false) {
            mensaje = nroCompra + ":T";
        }
        if (sinInfraccion == false && nroCompra.isEmpty() == false) {
            mensaje = nroCompra + ":F";
        }
        if (mensaje.isEmpty() == false) {
            esperar();
            enviarMensaje(clave , mensaje );
            statusTextField.setText( "Se envio: " + mensaje);
        }else{
            statusTextField.setText( "No se envio nada");
        }

    }

    @Override
    public void persistirEstado() {
        if(nroCompra.isEmpty() == false && manejadorCorte.isGuardoEstado()==false){
            manejadorCorte.persistirEstado(nroCompra , sinInfraccion);
            manejadorCorte.setGuardoEstado(true);
        }
    }

    @Override
    public void detener(){
        dispose();
    }

    @Override
    public void siguientePaso() {
        String clave = "control_SInfracciones";
        statusTextField.setText( "Esperando siguiente paso");
        if (escuchandoControl == false) {
            escuchandoControl = true;
            recibirMensaje(clave , COLACONTROL);
        }
    }

    private void conexionRabbitmq(){

        try {
            factory = new ConnectionFactory();
            factory.setUri(url);
            connection = factory.newConnection();
            channel = connection.createChannel();

            channel.exchangeDeclare(EXCHANGE_NAME, "direct");
            //Declaro las colas a usar
            channel.queueDeclare(COLA, false, false, false, null);
            channel.queueDeclare(COLACONTROL, false, false, false, null);
            //Vinculo las colas a las claves
            channel.queueBind(COLA, EXCHANGE_NAME, "consultar_infracciones");
            channel.queueBind(COLACONTROL, EXCHANGE_NAME, "control_SInfracciones");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void enviarMensaje(String clave , String mensaje){
        reloj.ocurreEvento();
        mensaje = mensaje + "/" + Arrays.toString(reloj.getVector());
        statusTextField.setText( "Se enviara un msj: "+ mensaje );
        try {
            channel.basicPublish(EXCHANGE_NAME, clave, null, mensaje.getBytes("UTF-8"));
            System.out.println( " [x] Se envio '" + clave + "':'" + mensaje + "'");

        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    private void recibirMensaje(String clave , String cola){
        try {
            Consumer consumer = new DefaultConsumer(channel) {
                @Override
                public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) throws IOException {
                    String message = new String(body, "UTF-8");
                    reloj.ocurreEvento();
                    manejadorCorte.setGuardoEstado(false);
                    manejadorEvento(clave , message);
                }
            };
            channel.basicConsume(cola, true, consumer);
        } catch (Exception e) {
            System.err.println(e);
            statusTextField.setText( "Error, no se pueden recibir mensajes de " + cola);
        }
    }
    private String recibirMensajeManual(String cola){
        String mensaje= null;
        try {
            GetResponse msg = channel.basicGet(cola, true);
            if(msg != null) {
                reloj.ocurreEvento();
                manejadorCorte.setGuardoEstado(false);
                mensaje = new String(msg.getBody());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mensaje;
    }
    private void manejadorEvento(String clave , String message ){

        switch(clave) {
            case "consultar_infracciones":
                //recibo el mensaje
                manejadorCorte.setGuardoEstado(false);
                if(manejadorCorte.isHabilitarRegistroMsj()){
                    manejadorCorte.setMensajeActual(message);
                }
                String msjNegocio = obtenerReloj(message);
                procesarMsjdeCompras(msjNegocio);

                break;
            case "control_SInfracciones":
                //recibo el mensaje
                procesarMsjControl(message);
                break;
            default:
                System.out.println("error de evento...");

        }
    }

    private void procesarMsjdeCompras(String message){
        statusTextField.setText( "Se recibio: " + message);
        nroCompra = message;
        manejadorCorte.setNroCompra(nroCompra);
        //Se avanza de estado
        estadoDos();
    }
    private void procesarMsjControl(String message){
        String msjNegocio = null;
        statusTextField.setText("Se recibio mensaje control, msj: " + message);
        if (estados == 0) {
            while (msjNegocio == null) {
                msjNegocio = recibirMensajeManual(COLA);
            }
            manejadorEvento("consultar_infracciones", msjNegocio);
        } else if (estados == 1) {
            sinInfracciones();
            estadoUno();
        }
    }

    private String obtenerReloj(String message){

        //separo por / ,ahora en tokens[0] voy a tener el mensaje de negocio y en tokens[1] el vector
        String[] tokens = message.split("/");
        actualizarReloj(tokens[1]);

        return tokens[0];

    }
    private void actualizarReloj(String vector){

        reloj.maxVectores(reloj.stringToArrayInt(vector));

    }

    private void estadoUno(){
        if(pasoApaso){
            estados = 0;
            siguientePaso();
        }else {
            consultarInfracciones();
        }
    }
    private void estadoDos(){
        if(pasoApaso){
            estados++;
            siguientePaso();
        }else {
            sinInfracciones();
        }
    }
    /**
     * Generate a random Boolean that is true with probability {@code probabilidad}.
     * @return true or false
     */
    public boolean randomBoolean() {
        return Math.random() < probabilidad;
    }
    private void esperar(){
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    private boolean obtenerModo(){
        boolean pasoApaso = false;
        LEArchivo leer = new LEArchivo();
        int ubicacion = 9;
        if(Integer.parseInt(leer.leerLinea(ubicacion)) == 1){
            pasoApaso = true;
        }
        return pasoApaso;
    }
    private double obtenerProb(){

        LEArchivo leer = new LEArchivo();
        int ubicacion = 7;
        double valorParametro = Double.parseDouble(leer.leerLinea(ubicacion));

        valorParametro = valorParametro / 100;

        return valorParametro;
    }
    private void persistirPeriodicamente(){
        Timer timer = new Timer();
        TimerTask tarea = new TimerTask() {
            @Override
            public void run() {
                if(nroCompra != "" && manejadorCorte.isGuardoEstado()==false){
                    persistirEstado();
                    manejadorCorte.verificarCorteConsistente();
                }
            }
        };
        //Realizo la tarea cada 10 sec
        timer.schedule(tarea ,30000,10000);
    }
    public static void main(String[] args) {
        GestorInfracciones dialog = new GestorInfracciones();

        dialog.setTitle("Servidor Infracciones");
        dialog.pack();
        dialog.setVisible(true);
        System.exit(0);
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        contentPane = new JPanel();
        contentPane.setLayout(new GridLayoutManager(2, 1, new Insets(10, 10, 10, 10), -1, -1, false, false));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        contentPane.add(panel1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        buttonDetener = new JButton();
        buttonDetener.setText("Detener");
        panel2.add(buttonDetener, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        contentPane.add(panel3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JLabel label1 = new JLabel();
        label1.setText("Status:");
        panel3.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        statusTextField = new JTextField();
        statusTextField.setEditable(false);
        panel3.add(statusTextField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }

}
