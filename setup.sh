#!/usr/bin/env bash
# Prepara esta máquina para SAWESO (como root, se puede repetir): MariaDB, la base de datos y su
# usuario, el esquema, /etc/saweso/saweso.conf, las carpetas de plantillas y el motor de ejecución.
set -e
cd "$(dirname "$0")"

if [ ! -x /usr/sbin/mariadbd ]; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
service mariadb start

conf=src/main/conf/saweso.conf
propiedad() { sed -n "s/^$1=//p" "$conf"; }
schema=$(propiedad schemaBD)
usuario=$(propiedad usernameBD)
clave=$(propiedad passwordBD)

mariadb <<SQL
CREATE DATABASE IF NOT EXISTS \`$schema\`;
CREATE USER IF NOT EXISTS '$usuario'@'localhost' IDENTIFIED BY '$clave';
GRANT ALL PRIVILEGES ON \`$schema\`.* TO '$usuario'@'localhost';
SQL
mariadb "$schema" < src/main/sql/saweso.sql

install -D -m 644 "$conf" /etc/saweso/saweso.conf
mkdir -p /etc/saweso/PlantillasEjecucion/servidor/busqueda /etc/saweso/PlantillasEjecucion/equipo/recoleccion
install -m 755 stubs/saweso.sh /usr/bin/saweso.sh
