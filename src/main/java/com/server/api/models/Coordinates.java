/*
 * A persisted placement of one image on a surface-print template, holding its position and
 * rotation. It is linked many-to-one to the VorlageFlaechendruck it belongs to, so one template
 * can own any number of these rows.
 */
package com.server.api.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

@Entity
@Table(name = "Coordinates")
public class Coordinates {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	/** Millimetres from the sheet's left edge to the image's centre. */
	private float x;
	/** Millimetres from the sheet's bottom edge to the image's centre. */
	private float y;
	/** Degrees. */
	private float rotation;
	/**
	 * Kept out of JSON so that a template serialized with its coordinates list does not recurse
	 * from each coordinate back into the template.
	 */
	@JsonIgnore
	@ManyToOne
	private VorlageFlaechendruck vorlage;

	public Long getId() {
		return id;
	}
	public float getX() {
		return x;
	}
	public void setX(float x) {
		this.x = x;
	}
	public float getY() {
		return y;
	}
	public void setY(float y) {
		this.y = y;
	}
	public float getRotation() {
		return rotation;
	}
	public void setRotation(float rotation) {
		this.rotation = rotation;
	}
	public VorlageFlaechendruck getVorlage() {
		return vorlage;
	}
	public void setVorlage(VorlageFlaechendruck vorlage) {
		this.vorlage = vorlage;
	}
}
