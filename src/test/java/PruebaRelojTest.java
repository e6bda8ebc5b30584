/*
 * Captures standard output while PruebaReloj.main runs and compares it with two expected lines;
 * the finally block restores System.out even if main throws.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class PruebaRelojTest {

    @Test
    public void imprimeElRelojCombinadoYElMensaje() {
        PrintStream original = System.out;
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        System.setOut(new PrintStream(salida, true));
        try {
            PruebaReloj.main(new String[0]);
        } finally {
            System.setOut(original);
        }
        // Platform line endings, because println writes System.lineSeparator.
        String fin = System.lineSeparator();
        assertEquals("[1, 3, 34, 4, 5]" + fin + "879:T/[1, 1, 34, 4, 5]" + fin, salida.toString());
    }
}
