/*
 * Returns one line of the configuration file in the working directory, reading the whole file each
 * call.
 */
import java.io.DataInputStream;
import java.io.FileInputStream;

public class LEArchivo {
    public String leerLinea(int ubicacion){

        String ruta ="ArchivoConfiguracion.txt";
        String parametro ="";
        String linea;
        int count = 0;
        try(FileInputStream ope = new FileInputStream(ruta)){
            DataInputStream ds = new DataInputStream(ope);
            while ((linea = ds.readLine()) != null) {
                // Zero-based, so ubicacion 7 yields the eighth line; a shorter or unreadable file
                // yields the empty string.
                if (count==ubicacion){
                    parametro = linea;
                }
                count++;
            }
        }catch(Exception e){
            System.err.println(e);
        }
        return parametro;
    }
}
