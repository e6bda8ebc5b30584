-- Base de datos del servidor Infracciones: estado guardado (PersitirDB.guardarEstado,
-- ConexionDB.guardarDatos) y canales de los cortes (guardarCanal). Sin claves: la misma
-- compra se guarda muchas veces.
CREATE DATABASE IF NOT EXISTS servidor_regulaciones;
USE servidor_regulaciones;

CREATE TABLE IF NOT EXISTS infracciones (
    nro_compra INT NOT NULL,
    sin_infraccion BOOLEAN NOT NULL
);

CREATE TABLE IF NOT EXISTS canales (
    nombre_canal VARCHAR(100) NOT NULL,
    estado_canal TEXT NOT NULL
);
