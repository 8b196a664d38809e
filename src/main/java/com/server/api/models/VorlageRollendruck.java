/*
 * A roll-print template: a printer, a printable surface size and the article types whose images it
 * takes. Unlike the surface-print template, it has no per-image coordinates.
 */
package com.server.api.models;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "VorlageRollendruck")
public class VorlageRollendruck {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	private String printer;
	/**
	 * Height and width in millimetres; generation fails for any image that fits on no surface of
	 * this size.
	 */
	private float height;
	private float width;
	/** The article type names, comma-separated, such as "Tasse, Teller". */
	private String articleTypes;

	public Long getId() {
		return id;
	}
	public String getPrinter() {
		return printer;
	}
	public void setPrinter(String printer) {
		this.printer = printer;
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
	public String getArticleTypes() {
		return articleTypes;
	}
	public void setArticleTypes(String articleTypes) {
		this.articleTypes = articleTypes;
	}
}
