package com.common.draft.example;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * The example's entity: a name and a note that may be null or empty.
 */
@Entity
public class Item {

    /**
     * The id is set on save, so after dao.save the tests read each item's id.
     */
    @Id
    @GeneratedValue
    private Long id;

    private String name;

    /**
     * IS_NULL and IS_EMPTY tell a null note from an empty one.
     */
    private String note;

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

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
