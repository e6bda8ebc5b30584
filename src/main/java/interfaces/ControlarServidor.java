/*
 * Contract for stopping a server and advancing it one step.
 */
package interfaces;

public interface ControlarServidor {
    void detener();

    void siguientePaso();
}
