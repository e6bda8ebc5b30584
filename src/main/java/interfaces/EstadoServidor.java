/*
 * Contract with one operation, persisting the server's state.
 */
package interfaces;

public interface EstadoServidor {
    void persistirEstado();
}
