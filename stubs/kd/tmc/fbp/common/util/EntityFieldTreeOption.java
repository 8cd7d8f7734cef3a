/* Framework replacement: what a field tree of an entity is built from. */
package kd.tmc.fbp.common.util;

import kd.bos.entity.MainEntityType;

public class EntityFieldTreeOption {
    private MainEntityType entityType;
    private boolean readEntryEntity;
    private ExpressionType exprType;
    private Class<?> fieldType;

    public static EntityFieldTreeOption create() {
        return new EntityFieldTreeOption();
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public boolean isReadEntryEntity() {
        return readEntryEntity;
    }

    public void setReadEntryEntity(boolean readEntryEntity) {
        this.readEntryEntity = readEntryEntity;
    }

    public void setExprType(ExpressionType exprType) {
        this.exprType = exprType;
    }

    public Class<?> getFieldType() {
        return fieldType;
    }

    /** Only fields of this property class are usable; null for all. */
    public void setFieldType(Class<?> fieldType) {
        this.fieldType = fieldType;
    }
}
