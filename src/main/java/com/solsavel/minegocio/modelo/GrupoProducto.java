package com.solsavel.minegocio.modelo;

public class GrupoProducto {
}
