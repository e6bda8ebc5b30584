/*
 * Checks what the server writes to the servidor_regulaciones database: one infracciones row per
 * purchase, canales rows for marks, and no connections left open. Each test uses a random purchase
 * number so rows from earlier runs do not change its counts, and the After method stops the server
 * only if one was started.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.After;
import org.junit.Test;

public class PersistenciaTest {
    private static final String FILAS_COMPRA = "SELECT COUNT(*) FROM infracciones WHERE nro_compra = ?";
    private static final String FILAS_CANALES = "SELECT COUNT(*) FROM canales";
    private static final String CONEXIONES = "SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE DB = ?";
    /**
     * Ranges from 1 to 1000000000, since nextInt(1000000000) returns 0 through 999999999.
     */
    private final int nro = 1 + new Random().nextInt(1000000000);
    private ServidorDePrueba servidor;

    @After
    public void detener() throws Exception {
        if (servidor != null) {
            servidor.detener();
        }
    }

    /**
     * Publishes a purchase and requires a reply within ten seconds before the test goes on.
     */
    private void comprar() throws Exception {
        String respuestas = ServidorDePrueba.escuchar("mensajes_venta", "recibir_infracciones");
        ServidorDePrueba.enviar("mensajes_venta", "consultar_infracciones", nro + "/[0, 0, 0, 0, 0]");
        assertNotNull(ServidorDePrueba.recibir(respuestas, 10000));
    }

    @Test
    public void guardaElEstadoUnaVezPorMensajeDesdeLos30Segundos() throws Exception {
        servidor = new ServidorDePrueba(0, 0);
        comprar();
        // Allows up to 45 seconds for the first row, then waits 11 more to show that no second row
        // follows for the same message.
        assertEquals(1, ServidorDePrueba.esperarFilas(1, 45000, FILAS_COMPRA, nro));
        Thread.sleep(11000);
        assertEquals(1, ServidorDePrueba.contar(FILAS_COMPRA, nro));
    }

    @Test
    public void rondasDeMarcasDesdeUnaMarcaAntesDeLaPrimeraCompra() throws Exception {
        servidor = new ServidorDePrueba(0, 0);
        String marcas = ServidorDePrueba.escuchar("marcas", "marca_infracciones");
        int canales = ServidorDePrueba.contar(FILAS_CANALES);
        int conexiones = ServidorDePrueba.contar(CONEXIONES, "servidor_regulaciones");

        // A Compras mark sent before any purchase still gets an Infracciones mark back.
        ServidorDePrueba.enviar("marcas", "marca_compras", "Compras");
        assertEquals("Infracciones", ServidorDePrueba.recibir(marcas, 5000));
        comprar();
        ServidorDePrueba.enviar("marcas", "marca_productos", "Productos");
        ServidorDePrueba.enviar("marcas", "marca_envios", "Envios");
        ServidorDePrueba.enviar("marcas", "marca_pagos", "Pagos");
        ServidorDePrueba.enviar("marcas", "marca_compras", "Ventas");
        // Siguiente ronda: vuelve a guardar el estado y a enviar su marca una vez
        ServidorDePrueba.enviar("marcas", "marca_compras", "Compras");
        assertEquals("Infracciones", ServidorDePrueba.recibir(marcas, 5000));
        // Only one mark per round: nothing else may arrive within a second.
        assertNull(ServidorDePrueba.recibir(marcas, 1000));
        // Five new canales rows for the marks sent, and two infracciones rows for the single
        // purchase, one for each round that saved the state.
        assertEquals(canales + 5, ServidorDePrueba.contar(FILAS_CANALES));
        assertEquals(2, ServidorDePrueba.contar(FILAS_COMPRA, nro));
        // Cada escritura cierra la conexion que abre
        assertTrue(ServidorDePrueba.contar(CONEXIONES, "servidor_regulaciones") <= conexiones);
    }

    @Test
    public void conexionDBInsertaUnaFilaPorLlamada() throws Exception {
        // Calls ConexionDB directly with no server running; each call must add exactly one row to
        // its table.
        int canales = ServidorDePrueba.contar(FILAS_CANALES);
        ConexionDB conexion = new ConexionDB();
        conexion.guardarDatos("" + nro, false);
        conexion.guardarCanal("Compras-Infracciones", "vacio");
        assertEquals(1, ServidorDePrueba.contar(FILAS_COMPRA, nro));
        assertEquals(canales + 1, ServidorDePrueba.contar(FILAS_CANALES));
    }
}
