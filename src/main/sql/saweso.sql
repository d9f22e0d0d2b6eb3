-- Esquema de la base de datos de SAWESO: las tablas y columnas que usa servidor.GestorBD.
-- Se puede cargar de nuevo sobre una base existente sin fallar ni borrar datos.

CREATE TABLE IF NOT EXISTS usuario (
	nombre VARCHAR(64) NOT NULL PRIMARY KEY,
	clave VARCHAR(64) NOT NULL,
	email VARCHAR(128) NOT NULL
);

CREATE TABLE IF NOT EXISTS usuariogrupo (
	usuario VARCHAR(64) NOT NULL,
	grupo VARCHAR(32) NOT NULL,
	PRIMARY KEY (usuario, grupo)
);

CREATE TABLE IF NOT EXISTS plantilla (
	nombre VARCHAR(255) NOT NULL PRIMARY KEY,
	tipo VARCHAR(64),
	subtipo VARCHAR(64),
	autor VARCHAR(64),
	fecha_modificacion DATE,
	descripcion TEXT,
	grupo VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS ejecucion (
	codigo INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	fecha_ejecucion DATETIME,
	informe TEXT,
	estado VARCHAR(32),
	ip_firewall VARCHAR(64),
	plantilla VARCHAR(255),
	usuario VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS host (
	ip VARCHAR(64) NOT NULL PRIMARY KEY,
	centro VARCHAR(128),
	descripcion TEXT
);

CREATE TABLE IF NOT EXISTS ejecucionhost (
	ejecucion INT NOT NULL,
	host VARCHAR(64) NOT NULL,
	estado VARCHAR(32),
	host_informe TEXT NULL,
	host_resultados TEXT NULL,
	host_log TEXT NULL,
	PRIMARY KEY (ejecucion, host)
);

CREATE TABLE IF NOT EXISTS log (
	codigo_ejecucion INT NOT NULL,
	fecha DATETIME,
	mensaje TEXT
);

-- Cuenta inicial con la que entra servidor.Testing
INSERT IGNORE INTO usuario (nombre, clave, email) VALUES ('saweso', 'saweso', 'saweso@localhost');
INSERT IGNORE INTO usuariogrupo (usuario, grupo) VALUES ('saweso', 'administrador');
