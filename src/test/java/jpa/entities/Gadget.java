/*
 * A JPA entity that holds a generated Long id and a name, with a no-argument constructor for the
 * JPA provider to create instances.
 */
package jpa.entities;

import integration.impl.jpa.BasePersistenceJPAEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * A caller's entity served by its own controller, jpa.controllers.GadgetJpaController, found by package convention
 */
@Entity
public class Gadget extends BasePersistenceJPAEntity {

    /**
     * Stays null until the provider assigns it on persist, so the name-only constructor leaves it
     * unset.
     */
    @Id
    @GeneratedValue
    private Long id;
    private String name;

    public Gadget() {
    }

    public Gadget(String name) {
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
