/*
 * Opens one MySQL connection when constructed and reuses it for every insert, each insert running
 * as a prepared statement with bound parameters. Failures are printed to standard output rather
 * than thrown, so callers get no signal that a row was not stored.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

public class ConexionDB {
    private Connection con;

    public ConexionDB() {
        try {
            Class.forName("com.mysql.jdbc.Driver");
            con = DriverManager.getConnection("jdbc:mysql://localhost:3306/servidor_regulaciones", "root", "");
        } catch (Exception ex) {
            System.out.println("Error: " + ex);
        }

    }

    public void guardarDatos(String nroCompra, boolean sinInfraccion) {

        String query = "INSERT INTO infracciones(nro_compra,sin_infraccion) VALUES(?,?)" ;
        // A non-numeric nroCompra throws NumberFormatException here, before the try, so it reaches
        // the caller instead of being printed like the SQL errors.
        int idCompra = Integer.parseInt(nroCompra);
        // Try-with-resources closes each statement, but the shared connection stays open.
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, idCompra);
            ps.setBoolean(2, sinInfraccion);
            ps.executeUpdate();

        } catch (Exception e) {
            System.out.println("Error al guardar: " + e);
        }
    }
    public void guardarCanal(String nombreCanal, String estadoCanal) {

        String query = "INSERT INTO canales(nombre_canal,estado_canal) VALUES(?,?)" ;
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, nombreCanal);
            ps.setString(2, estadoCanal);
            ps.executeUpdate();

        } catch (Exception e) {
            System.out.println("Error al guardar: " + e);
        }
    }
}
