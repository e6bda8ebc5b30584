/*
 * Exercises the vector clock by ticking it three times, merging a vector parsed from bracketed
 * text and printing the result. It then prints a message in the body/vector form that receivers
 * split on "/".
 */
import java.util.Arrays;

import zaldatix.RelojVectorial;
import zaldatix.Servidores;

public class PruebaReloj {
    public static void main(String[] args) {

        Servidores servidor = Servidores.INFRACCIONES;
        RelojVectorial reloj = new RelojVectorial(servidor);
        String mensaje = "879:T";
        String vector2 = "[1, 1, 34, 4, 5]";

        reloj.ocurreEvento();
        reloj.ocurreEvento();

        reloj.ocurreEvento();
        reloj.maxVectores(reloj.stringToArrayInt(vector2));
        System.out.println(Arrays.toString(reloj.getVector()));
        mensaje = mensaje + "/"+ vector2;
        System.out.println(mensaje);

    }
}
