/*
 * Keeps a five-slot vector clock for one server, where the slot it advances is the number of its
 * Servidores value. Local events bump that slot, maxVectores merges a received clock by taking the
 * larger value in each slot, and stringToArrayInt turns text like "[1, 0, 2, 0, 3]" back into an
 * array for merging.
 */
package zaldatix;

public class RelojVectorial {

	private static final int N = 5;

	private int vector[] = new int[N];

	private Servidores nroServidor;

	public RelojVectorial(Servidores nro) {
		this.nroServidor = nro;
		inicializarVector();
	}

	/**
	 * Returns the internal array itself, so changes made by the caller alter this clock.
	 */
	public int[] getVector() {
		return vector;
	}

	private void inicializarVector() {
		for (int i = 0; i < N; i++) {
			vector[i] = 0;
		}
	}

	/**
	 * Incrementa en uno la componente del vector correspondiente a este
	 * servidor.
	 */
	public void ocurreEvento() {
		vector[this.nroServidor.getNroServidor()] = vector[this.nroServidor.getNroServidor()] + 1;
	}

	public void maxVectores(int relojVectorial[]) {
		for (int i = 0; i < N; i++) {
			if (this.vector[i] < relojVectorial[i]) {
				this.vector[i] = relojVectorial[i];
			}
		}
	}

	// ----------String to Array--------
	public int[] stringToArrayInt(String vector) {
		int vectorEnteros[] = new int[N];
		// Fewer than five comma-separated numbers makes the loop throw an index error.
		vector = vector.replaceAll("[\\[\\]]", "");
		vector = vector.replaceAll(" ", "");
		String[] tokens = vector.split(",");
		for (int i=0; i<N;i++) {
			vectorEnteros[i] = Integer.parseInt(tokens[i]);
		}

		return vectorEnteros;

	}

}
