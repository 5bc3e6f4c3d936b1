/*
 * Stand-in for the host platform: the type of a schema-less DynamicObject, known by its entity name
 * (or, for entry rows, the name of the entry).
 */
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicObjectType {

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
