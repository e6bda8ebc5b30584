/*
 * Checks the dialog in this process: once built, it shows a running message and consumes two
 * queues, and both its button and a window-closing event end the modal showing. Helpers show the
 * dialog on its own thread and search the component tree for the first widget of a given class.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class GestorInfraccionesTest {

    @Test
    public void arrancaEscuchandoYDetenerOCerrarLaVentanaLoTermina() throws Exception {
        // Declares and purges the server queues so the passive declarations below find them.
        ServidorDePrueba.vaciarColas();
        GestorInfracciones dialogo = new GestorInfracciones();
        assertEquals("Servidor corriendo...", buscar(dialogo, JTextField.class).getText());
        for (String cola : new String[] {"ConsultarInfracciones", "cola_marcas_infracciones"}) {
            ServidorDePrueba.esperarConsumidor(cola);
            assertEquals(1, ServidorDePrueba.canal().queueDeclarePassive(cola).getConsumerCount());
        }

        Thread principal = mostrar(dialogo);
        SwingUtilities.invokeAndWait(() -> buscar(dialogo, JButton.class).doClick());
        // The join is bounded at five seconds, so a dialog that stays open fails the isAlive check
        // instead of hanging the test.
        principal.join(5000);
        assertFalse(principal.isAlive());

        GestorInfracciones otro = new GestorInfracciones();
        principal = mostrar(otro);
        SwingUtilities.invokeAndWait(() -> otro.dispatchEvent(new WindowEvent(otro, WindowEvent.WINDOW_CLOSING)));
        principal.join(5000);
        assertFalse(principal.isAlive());
    }

    /** Shows the dialog as main does; the thread ends when the modal dialog closes. */
    private static Thread mostrar(GestorInfracciones dialogo) throws Exception {
        Thread principal = new Thread(() -> {
            dialogo.pack();
            dialogo.setVisible(true);
        });
        principal.start();
        // Polls until the dialog is on screen so callers can click it; setVisible blocks its
        // thread while the modal dialog is open.
        while (!dialogo.isShowing()) {
            Thread.sleep(50);
        }
        return principal;
    }

    /**
     * Depth-first search that checks each child before its descendants and returns the first
     * match, or null.
     */
    private static <T> T buscar(Container contenedor, Class<T> clase) {
        for (Component componente : contenedor.getComponents()) {
            if (clase.isInstance(componente)) {
                return clase.cast(componente);
            }
            if (componente instanceof Container) {
                T encontrado = buscar((Container) componente, clase);
                if (encontrado != null) {
                    return encontrado;
                }
            }
        }
        return null;
    }
}
