/*
 * Checks that leerLinea counts lines from zero and returns an empty string when the line is
 * absent.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LEArchivoTest {

    @Test
    public void leeLaLineaContadaDesdeCeroYVacioSiNoLaHay() {
        LEArchivo leer = new LEArchivo();
        assertEquals("0", leer.leerLinea(9));
        assertEquals("", leer.leerLinea(10));
    }
}
