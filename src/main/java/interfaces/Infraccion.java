/*
 * Contract for checking infractions or reporting that there are none.
 */
package interfaces;

public interface Infraccion {
    void consultarInfracciones();

    void sinInfracciones();
}
