/*
 * A surface-print template: a printer, a product type and a sheet size. Its image placements live
 * as separate Coordinates rows and sit in the transient list only while the template is read.
 */
package com.server.api.models;

import java.util.List;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

@Entity
@Table(name = "VorlageFlaechendruck")
public class VorlageFlaechendruck {
	/**
	 * A primitive long, so an unsaved template has id 0 rather than null.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long id;
	private String printer;
	private String product_type;
	/**
	 * Sheet height in millimetres; the generated PDF page is height × 72 / 25.4 points tall, so
	 * 120 mm gives about 340.2 points.
	 */
	private float height;
	private float width;
	/** Filled by the service from CoordinatesRepository, not stored with the template. */
	@Transient
	private List<Coordinates> coordinates;

	public long getId() {
		return id;
	}
	public String getPrinter() {
		return printer;
	}
	public void setPrinter(String printer) {
		this.printer = printer;
	}
	public String getProduct_type() {
		return product_type;
	}
	public void setProduct_type(String product_type) {
		this.product_type = product_type;
	}
	public float getHeight() {
		return height;
	}
	public void setHeight(float height) {
		this.height = height;
	}
	public float getWidth() {
		return width;
	}
	public void setWidth(float width) {
		this.width = width;
	}
	public List<Coordinates> getCoordinates() {
		return coordinates;
	}
	public void setCoordinates(List<Coordinates> coordinates) {
		this.coordinates = coordinates;
	}
}
