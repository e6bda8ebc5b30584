// Stand-in for the other servers of the sales system (Compras, Productos, Envios, Pagos) and for
// the step controller, none of which is in this project. It sends one message to the Infracciones
// server and prints what that server sends back; see the README for how to run it.
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;

public class OtrosServidores {
    // Outlives each run, so an answer that comes after a run has ended is printed by the next one
    private final static String COLA = "respuestas_otros_servidores";

    public static void main(String[] args) throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setUri("amqp://localhost:5672");
        try (Connection connection = factory.newConnection()) {
            Channel channel = connection.createChannel();
            channel.exchangeDeclare("mensajes_venta", "direct");
            channel.exchangeDeclare("marcas", "direct");
            channel.queueDeclare(COLA, false, false, false, null);
            channel.queueBind(COLA, "mensajes_venta", "recibir_infracciones");
            channel.queueBind(COLA, "marcas", "marca_infracciones");

            String que = args.length > 0 ? args[0] : "";
            switch (que) {
                case "compra":
                    enviar(channel, "mensajes_venta", "consultar_infracciones", args[1]);
                    break;
                case "paso":
                    enviar(channel, "mensajes_venta", "control_SInfracciones", "paso");
                    break;
                case "marca":
                    enviar(channel, "marcas", "marca_" + args[1].toLowerCase(), args[1]);
                    break;
                default:
                    System.out.println("Uso: compra 'NRO/[a, b, c, d, e]' | paso | marca Compras|Productos|Envios|Pagos");
            }

            // Imprime lo que llega durante 5 segundos
            long fin = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < fin) {
                GetResponse respuesta = channel.basicGet(COLA, true);
                if (respuesta == null) {
                    Thread.sleep(100);
                } else {
                    System.out.println(" [x] Se recibio '" + respuesta.getEnvelope().getRoutingKey() + "':'"
                            + new String(respuesta.getBody(), "UTF-8") + "'");
                }
            }
        }
    }

    private static void enviar(Channel channel, String exchange, String clave, String mensaje) throws Exception {
        channel.basicPublish(exchange, clave, null, mensaje.getBytes("UTF-8"));
        System.out.println(" [x] Se envio '" + clave + "':'" + mensaje + "'");
    }
}
