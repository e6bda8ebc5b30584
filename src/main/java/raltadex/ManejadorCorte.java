package raltadex;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.IOException;

/**
 * Takes part in Chandy-Lamport snapshots for the infracciones server. The local state is one
 * purchase number, its infraction flag and at most one pending message. A round ends when marks
 * from all four other servers have arrived.
 */
public class ManejadorCorte extends Thread{

	// Info sobre RabbitMQ y la cola de mensajes
	private static final String COLA_MARCAS = "cola_marcas_infracciones";
	private String url = "amqp://localhost:5672";
	private ConnectionFactory factory;
	private Connection connection;
	private Channel channel;
	private static final String EXCHANGE_NAME = "marcas";
	private double probabilidad;
	private boolean modoCorte = false; // Controlar si el corte consistente se
										// está ejecutando o no
	// Aplicando Chandy Lamport
	private Boolean[] banderasMarcas = new Boolean[4]; // Array con true para
														// las marcas recibidas
	private boolean guardoEstado = false; // Si ya se guardo el estado local o
											// no (primer marca)
	private boolean habilitarRegistroMsj = false; // para guardar los mensajes
													// de este servidor
	private String mensajeActual = "vacio"; // El servidor solo tiene como
											// estado un mensaje como maximo
	
	// info sobre la compra
	private String nroCompra;
	private boolean sinInfraccion;

	public ManejadorCorte(String nombre) {
		super(nombre);
		inicializarBanderas();
	}

	@Override
	public void run() {
		super.run();
		conexionRabbitmq();
		escucharMarcas();
	}

	/**
	 * Slots 0..3 stand for Compras, Productos, Envios and Pagos. Unknown text only logs and
	 * changes no state.
	 */
	private void procesarMsjMarca(String message) {
		switch (message) {
		case "Compras":
			// Marca del servidor de compras
			banderasMarcas[0] = true;
			chandyLamport(message);
			break;
		case "Productos":
			// Marca del servidor de productos
			banderasMarcas[1] = true;
			chandyLamport(message);
			break;
		case "Envios":
			// Marca del servidor de envios
			banderasMarcas[2] = true;
			chandyLamport(message);
			break;
		case "Pagos":
			// Marca del servidor de pagos
			banderasMarcas[3] = true;
			chandyLamport(message);
			break;
		default:
			System.err.println("Marca no conocida...");
		}
	}

	/**
	 * The first mark of a round saves the local state and records the sender's channel as empty.
	 * Later marks record their channel: Compras gets the pending message, the rest get "vacio".
	 */
	private void chandyLamport(String message) {
		String nombreCanal = message + "-Infracciones"; // nombre default para
														// el canal
		if (!guardoEstado) {
			// Es la primer marca
			persistirEstado(nroCompra, sinInfraccion);
			persistirCanal(nombreCanal, "vacio"); // persistir el vacio como
													// primer mensaje
			habilitarRegistroMsj = true;
		} else {
			// Ya guardo su estado local
			if (message.equals("Compras")) {
				// Guarda el mensaje actual para el canal
				persistirCanal(nombreCanal, mensajeActual);
			} else {
				persistirCanal(nombreCanal, "vacio");
			}
		}
		// This relays this server's own mark only once per round, including when this server
		// started the cut itself.
		if (!modoCorte) {
			// Todavia no marco
			enviarMensaje("marca_infracciones", "Infracciones");
			modoCorte = true;
		}
		// The round ends only when all four flags are true. A repeated mark from the same sender
		// leaves the flags as they are but still writes another channel row.
		if (terminoEtapaCorte()) {
			volverAEstadoInicial();
		}

	}

	/**
	 * After this reset, the first mark of the next round saves the state again.
	 */
	private void volverAEstadoInicial() {
		modoCorte = false;
		guardoEstado = false;
		habilitarRegistroMsj = false;
		mensajeActual = "vacio";
		inicializarBanderas();

	}

	private void inicializarBanderas() {
		for (int i = 0; banderasMarcas.length > i; i++) {
			banderasMarcas[i] = false;
		}
	}

	private void escucharMarcas() {
		recibirMensaje(COLA_MARCAS);
	}

	/**
	 * The guardoEstado check makes repeated calls within one round write the state only once.
	 */
	public void persistirEstado(String nroCompra, boolean sinInfraccion) {
		if (!guardoEstado) {
			PersitirDB guardar = new PersitirDB(getName());
			guardar.guardarEstado(nroCompra, sinInfraccion);
			guardoEstado = true;
		}
	}

	private void persistirCanal(String nombreCanal, String estado) {
		PersitirDB guardar = new PersitirDB(getName());
		guardar.guardarCanal(nombreCanal, estado);
	}

	public void verificarCorteConsistente() {
		probabilidad = 0.0;
		boolean iniciaCorte = randomBoolean();
		if (iniciaCorte) {
			// El manejador del servidor inicia un corte consistente
			// Se guarda el estado local del servidor
			if (!guardoEstado) {
				persistirEstado(nroCompra, sinInfraccion);
			}
			// Envio la marca a los demas servidores
			enviarMensaje("marca_infracciones", "Infracciones");
			modoCorte = true;
		}
	}

	private boolean terminoEtapaCorte() {
		boolean bandera = true;
		for (int i = 0; i < banderasMarcas.length; i++) {
			if (banderasMarcas[i] == false) {
				bandera = false;
			}
		}
		return bandera;
	}

	/**
	 * Math.random() is in [0,1), so 0.0 always gives false and 1.0 always gives true.
	 */
	public boolean randomBoolean() {
		return Math.random() < probabilidad;
	}

	/**
	 * The exchange is direct and the queue is bound only to the four other servers' keys. The mark
	 * published under "marca_infracciones" therefore never comes back to this queue.
	 */
	private void conexionRabbitmq() {
		try {
			// Establece la conexion y el canal
			factory = new ConnectionFactory();
			factory.setUri(url);
			connection = factory.newConnection();
			channel = connection.createChannel();
			// Declaro un exchange en tipo directo
			channel.exchangeDeclare(EXCHANGE_NAME, "direct");
			// configuro la cola de las marcas en el exchange
			channel.queueDeclare(COLA_MARCAS, false, false, false, null);
			// bindings de la cola con el exchange marcas
			channel.queueBind(COLA_MARCAS, EXCHANGE_NAME, "marca_compras");
			channel.queueBind(COLA_MARCAS, EXCHANGE_NAME, "marca_productos");
			channel.queueBind(COLA_MARCAS, EXCHANGE_NAME, "marca_envios");
			channel.queueBind(COLA_MARCAS, EXCHANGE_NAME, "marca_pagos");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void enviarMensaje(String clave, String mensaje) {
		try {
			channel.basicPublish(EXCHANGE_NAME, clave, null, mensaje.getBytes("UTF-8"));
			System.out.println(" [x] Se envio '" + clave + "':'" + mensaje + "'");
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * With autoAck true, a mark is acknowledged on delivery and is not redelivered if processing
	 * throws.
	 */
	private void recibirMensaje(String cola) {
		try {
			// Se define el comportamiento del consumidor
			Consumer consumer = new DefaultConsumer(channel) {
				@Override
				public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties,
						byte[] body) throws IOException {
					String message = new String(body, "UTF-8");
					// This runs on the RabbitMQ client's consumer thread, so run() returns as soon
					// as consuming starts.
					procesarMsjMarca(message);
				}
			};
			// Consumir el mensaje
			channel.basicConsume(cola, true, consumer);
		} catch (Exception e) {
			System.err.println(e);
		}
	}

	public boolean isGuardoEstado() {
		return guardoEstado;
	}

	public void setGuardoEstado(boolean guardoEstado) {
		this.guardoEstado = guardoEstado;
	}

	public boolean isHabilitarRegistroMsj() {
		return habilitarRegistroMsj;
	}

	public void setNroCompra(String nroCompra) {
		this.nroCompra = nroCompra;
	}

	public void setSinInfraccion(boolean sinInfraccion) {
		this.sinInfraccion = sinInfraccion;
	}

	public void setMensajeActual(String mensajeActual) {
		this.mensajeActual = mensajeActual;
	}


}
