/*
 * Gives the five servers the numbers 0 to 4, each used as their vector clock slot.
 */
package zaldatix;

public enum Servidores {

	COMPRAS(0), 
    INFRACCIONES(1),
    PRODUCTOS(2),
    ENVIOS(3),
    PAGOS(4);
    
    private int nroServidor ;
    
    Servidores(int nro){
    	this.nroServidor = nro;
    }
	public int getNroServidor() {
		return nroServidor;
	}
}
