#!/usr/bin/env bash
# Sustituto del motor de ejecución de SAWESO. El motor real ejecuta una plantilla en los hosts
# remotos de una ejecución; este no contacta ningún host: solo anota en la tabla log que ha
# recibido la ejecución <codigo>, con las credenciales de /etc/saweso/saweso.conf.
# Uso: saweso.sh <codigo>
conf=/etc/saweso/saweso.conf
propiedad() { sed -n "s/^$1=//p" "$conf"; }
codigo=$1
[[ $codigo =~ ^[0-9]+$ ]] || { echo "Uso: saweso.sh <codigo>" >&2; exit 1; }

MYSQL_PWD=$(propiedad passwordBD) mariadb -u "$(propiedad usernameBD)" "$(propiedad schemaBD)" <<SQL
SET @codigo = $codigo;
PREPARE alta FROM 'INSERT INTO log (codigo_ejecucion, fecha, mensaje) VALUES (?, NOW(), ?)';
EXECUTE alta USING @codigo, 'Ejecución recibida por el sustituto del motor; no se ha contactado ningún host';
SQL
