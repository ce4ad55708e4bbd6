/*
 * Holds a coded, titled menu of TataActicle items as filled from a reply, and converts its raw
 * list entries when they are asked for.
 */
package com.tormevex.etool.etata;

import com.google.gson.annotations.Expose;
import com.tormevex.etool.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A titled group of index articles.
 */
public class TataActicleMenu {
    @Expose
    private String code;
    @Expose
    private String title;
    @Expose
    private List<TataActicle> acticles;

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The reflection helper fills the list with plain maps; they become TataActicle here.
     */
    public List<TataActicle> getActicles() {
        // Map entries become TataActicle, ready items pass through and anything else is dropped;
        // the result replaces the field so later calls skip the conversion, and a null field
        // yields an empty list.
        List<TataActicle> list = new ArrayList<TataActicle>();
        if (acticles != null) {
            for (Object o : acticles) {
                if (o instanceof Map) {
                    list.add(ReflectionUtil.fillObjectByReflect(TataActicle.class, (Map) o));
                } else if (o instanceof TataActicle) {
                    list.add((TataActicle) o);
                }
            }
        }
        acticles = list;
        return list;
    }
}
