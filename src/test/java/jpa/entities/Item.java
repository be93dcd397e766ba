/*
 * A JPA entity with a required name, an integer price, a lazily loaded list of child Part rows and
 * an unordered set of other Item instances, plus two named queries over name and price. The Part
 * side owns the parent link, so a part added here is only stored with its parent when its own item
 * is also set.
 */
package jpa.entities;

import integration.impl.jpa.BasePersistenceJPAEntity;

import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.validation.constraints.NotNull;

/**
 * A caller's entity: no controller of its own, so the generic controller serves it
 */
@Entity
@NamedQueries({
    // Binds the name through the named parameter :name. The second query binds the price by
    // position ?1 and returns cheaper items in ascending price order.
    @NamedQuery(name = "Item.findByName", query = "SELECT i FROM Item i WHERE i.name = :name"),
    @NamedQuery(name = "Item.findCheaperThan", query = "SELECT i FROM Item i WHERE i.price < ?1 ORDER BY i.price")})
public class Item extends BasePersistenceJPAEntity {

    @Id
    @GeneratedValue
    private Long id;
    // Bean Validation rejects a null name when validation runs, and the name-and-price constructor
    // meets that rule.
    @NotNull
    private String name;
    private int price;
    // Maps back through Part's item property. With cascade ALL, persisting or removing an item
    // carries its parts with it, and the list loads only when first used.
    @OneToMany(mappedBy = "item", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    private List<Part> parts;
    // This side has no mappedBy, so it owns a join table that links items to items in one
    // direction.
    @ManyToMany
    private Set<Item> related;

    public Item() {
    }

    public Item(String name, int price) {
        this.name = name;
        this.price = price;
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

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public List<Part> getParts() {
        return parts;
    }

    public void setParts(List<Part> parts) {
        this.parts = parts;
    }

    public Set<Item> getRelated() {
        return related;
    }

    public void setRelated(Set<Item> related) {
        this.related = related;
    }

    @Override
    public String toString() {
        // Returns null when no name has been set.
        return name;
    }
}
