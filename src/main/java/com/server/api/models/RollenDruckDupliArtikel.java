/*
 * JPA entity mapped to the RollenDruckDupliArtikel table, holding one product type string besides
 * its id.
 */
package com.server.api.models;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "RollenDruckDupliArtikel")
public class RollenDruckDupliArtikel {
	/**
	 * Filled from the database's identity column on insert; there is no setter, so callers never
	 * assign it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	private String product_type;
	
	public void setProduct_type(String product_type) {
		this.product_type = product_type;
	}
	public String getProduct_type() {
		return product_type;
	}
	public Long getId() {
		return id;
	}

}
