import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

/**
 * Starts GestorInfracciones as a user does, in a temporary folder with its own settings, and
 * talks to it over the local RabbitMQ and MariaDB.
 */
public class ServidorDePrueba {
    static final String[] COLAS = {"ConsultarInfracciones", "Control", "cola_marcas_infracciones"};
    static Channel canal;
    Process proceso;

    static Channel canal() throws Exception {
        if (canal == null) {
            ConnectionFactory factory = new ConnectionFactory();
            factory.setUri("amqp://localhost:5672");
            canal = factory.newConnection().createChannel();
            canal.exchangeDeclare("mensajes_venta", "direct");
            canal.exchangeDeclare("marcas", "direct");
        }
        return canal;
    }

    /** Empties the server's queues, starts it and waits until it consumes them. */
    ServidorDePrueba(int probabilidad, int modo) throws Exception {
        vaciarColas();
        Path carpeta = Files.createTempDirectory("infracciones");
        List<String> lineas = Files.readAllLines(Paths.get("ArchivoConfiguracion.txt"));
        lineas.set(7, "" + probabilidad);
        lineas.set(9, "" + modo);
        Files.write(carpeta.resolve("ArchivoConfiguracion.txt"), lineas);
        proceso = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "GestorInfracciones")
                .directory(carpeta.toFile()).redirectErrorStream(true)
                .redirectOutput(new File(carpeta.toFile(), "salida.log")).start();
        esperarConsumidor(modo == 1 ? "Control" : "ConsultarInfracciones");
        esperarConsumidor("cola_marcas_infracciones");
    }

    static void vaciarColas() throws Exception {
        for (String cola : COLAS) {
            canal().queueDeclare(cola, false, false, false, null);
            canal().queuePurge(cola);
        }
    }

    static void esperarConsumidor(String cola) throws Exception {
        for (int i = 0; i < 150 && canal().queueDeclarePassive(cola).getConsumerCount() == 0; i++) {
            Thread.sleep(100);
        }
    }

    void detener() throws Exception {
        proceso.destroy();
        proceso.waitFor();
    }

    /** A fresh queue that gets what is published under this key from now on. */
    static String escuchar(String exchange, String clave) throws Exception {
        String cola = canal().queueDeclare().getQueue();
        canal().queueBind(cola, exchange, clave);
        return cola;
    }

    static void enviar(String exchange, String clave, String mensaje) throws Exception {
        canal().basicPublish(exchange, clave, null, mensaje.getBytes("UTF-8"));
    }

    /** The next message on the queue, or null if none comes within the time given. */
    static String recibir(String cola, long milisegundos) throws Exception {
        for (long fin = System.currentTimeMillis() + milisegundos; System.currentTimeMillis() < fin; ) {
            GetResponse respuesta = canal().basicGet(cola, true);
            if (respuesta != null) {
                return new String(respuesta.getBody(), "UTF-8");
            }
            Thread.sleep(50);
        }
        return null;
    }

    static int contar(String sql, Object... valores) throws Exception {
        try (java.sql.Connection con = DriverManager.getConnection(
                "jdbc:mysql://localhost:3306/servidor_regulaciones", "root", "")) {
            PreparedStatement ps = con.prepareStatement(sql);
            for (int i = 0; i < valores.length; i++) {
                ps.setObject(i + 1, valores[i]);
            }
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getInt(1);
        }
    }

    /** Waits up to the time given for the count to reach the value, and returns the last count. */
    static int esperarFilas(int esperado, long milisegundos, String sql, Object... valores) throws Exception {
        int filas = contar(sql, valores);
        for (long fin = System.currentTimeMillis() + milisegundos; filas < esperado && System.currentTimeMillis() < fin; ) {
            Thread.sleep(200);
            filas = contar(sql, valores);
        }
        return filas;
    }
}
