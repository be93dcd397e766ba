package jpa.entities;

import integration.annotations.PersistenceController;
import integration.impl.jpa.BasePersistenceJPAEntity;
import jpa.controllers.WidgetController;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * A caller's entity whose controller is named by annotation; it is kept in that controller's map, in no database
 */
@Entity
@PersistenceController(WidgetController.class)
public class Widget extends BasePersistenceJPAEntity {

    @Id
    private Long id;
    private String name;

    public Widget() {
    }

    public Widget(Long id, String name) {
        this.id = id;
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
}
