package raltadex;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

public class PersitirDB {

	private Connection con;

	/**
	 * Each instance opens its own MySQL connection, which its first insert closes. If opening
	 * fails, con stays null and every insert only logs an error.
	 */
	public PersitirDB(String nombreServidor) {
		try {
			Class.forName("com.mysql.jdbc.Driver");
			con = DriverManager.getConnection("jdbc:mysql://localhost:3306/servidor_regulaciones", "root", "");
		} catch (Exception ex) {
			System.out.println("Error: " + ex);
		}

	}

	public void guardarCanal(String nombreCanal, String estadoCanal) {

		String query = "INSERT INTO canales(nombre_canal,estado_canal) VALUES(?,?)";
		try (Connection c = con; PreparedStatement ps = con.prepareStatement(query)) {
			ps.setString(1, nombreCanal);
			ps.setString(2, estadoCanal);
			// Ejecuta la inserción
			ps.executeUpdate();
		} catch (Exception e) {
			System.out.println("Error al guardarCanal: " + e);
		}
	}

	public void guardarEstado(String nroCompra, boolean sinInfraccion) {

		String query = "INSERT INTO infracciones(nro_compra,sin_infraccion) VALUES(?,?)";
		// A null or non-numeric nroCompra is printed like any other failed insert.
		try (Connection c = con; PreparedStatement ps = con.prepareStatement(query)) {
			int idCompra = Integer.parseInt(nroCompra);
			ps.setInt(1, idCompra); 
			ps.setBoolean(2, sinInfraccion);
			ps.executeUpdate();
		} catch (Exception e) {
			System.out.println("Error al guardar Estado: " + e);
		}
	}

}
