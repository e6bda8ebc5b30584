/*
 * Runs the infractions server through ServidorDePrueba in both modes and checks its replies to
 * purchase queries published on mensajes_venta. Each test starts a fresh server process and reads
 * answers from its own temporary queue bound to recibir_infracciones; the After method stops the
 * process.
 */
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class ConsultasTest {
    private ServidorDePrueba servidor;

    @After
    public void detener() throws Exception {
        servidor.detener();
    }

    @Test
    public void automaticoRespondeConElRelojCombinadoYNadaSinNumero() throws Exception {
        // With probability 0 and mode 0, replies come without any step message and are marked T.
        servidor = new ServidorDePrueba(0, 0);
        String respuestas = ServidorDePrueba.escuchar("mensajes_venta", "recibir_infracciones");
        ServidorDePrueba.enviar("mensajes_venta", "consultar_infracciones", "879/[1, 0, 2, 0, 0]");
        assertEquals("879:T/[1, 2, 2, 0, 0]", ServidorDePrueba.recibir(respuestas, 10000));

        // Una compra sin numero no envia nada: la siguiente respuesta es la de 880
        ServidorDePrueba.enviar("mensajes_venta", "consultar_infracciones", "/[0, 0, 0, 0, 0]");
        ServidorDePrueba.enviar("mensajes_venta", "consultar_infracciones", "880/[0, 0, 0, 0, 0]");
        assertEquals("880:T/[1, 5, 2, 0, 0]", ServidorDePrueba.recibir(respuestas, 10000));
    }

    @Test
    public void pasoAPasoRespondeConElNumeroYElRelojCombinado() throws Exception {
        // Mode 1 makes ServidorDePrueba wait on the Control queue instead; four paso messages
        // release both replies, each marked F at probability 100.
        servidor = new ServidorDePrueba(100, 1);
        String respuestas = ServidorDePrueba.escuchar("mensajes_venta", "recibir_infracciones");
        ServidorDePrueba.enviar("mensajes_venta", "consultar_infracciones", "879/[1, 0, 2, 0, 0]");
        ServidorDePrueba.enviar("mensajes_venta", "consultar_infracciones", "880/[2, 0, 3, 0, 0]");
        for (int i = 0; i < 4; i++) {
            ServidorDePrueba.enviar("mensajes_venta", "control_SInfracciones", "paso");
        }
        assertEquals("879:F/[1, 4, 2, 0, 0]", ServidorDePrueba.recibir(respuestas, 10000));
        assertEquals("880:F/[2, 8, 3, 0, 0]", ServidorDePrueba.recibir(respuestas, 10000));
    }
}
