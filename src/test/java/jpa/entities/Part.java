/*
 * A JPA entity for a labelled child of an Item. Because @Id sits on the getter, the provider uses
 * property access for the whole class: each getter and setter pair is a mapped column, and the
 * fields carry no mapping of their own.
 */
package jpa.entities;

import integration.impl.jpa.BasePersistenceJPAEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * A caller's child entity, its id annotated on the getter
 */
@Entity
public class Part extends BasePersistenceJPAEntity {

    private Long id;
    private String label;
    private Item item;

    public Part() {
    }

    public Part(String label, Item item) {
        this.label = label;
        this.item = item;
    }

    @Id
    @GeneratedValue
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Owning side of Item.parts: this foreign key decides the link, so the constructor's item
     * argument is what stores the relation.
     */
    @ManyToOne
    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }
}
