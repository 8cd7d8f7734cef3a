/* Host stand-in: what a field tree offers: fields of the given kinds, optionally only the given keys, and how entries show. */
package kd.bos.metadata.treebuilder;

import java.util.List;

public class PropTreeBuildOption {
    private final List<String> propKeys;
    private final Class<?>[] propTypes;
    private boolean includeChildEntity;
    private String currentEntity;
    private boolean onlyPhysicsField;
    private boolean includeEntryEntityAsKeyPrefix;
    /** The tree never goes down into basedata fields' own properties, so these two stay as set. */
    private boolean includeBDPropPK;
    private boolean includeBDRefProp;

    public PropTreeBuildOption(List<String> propKeys, Class<?>... propTypes) {
        this.propKeys = propKeys;
        this.propTypes = propTypes;
    }

    /** Whether a field of this key and kind is offered. */
    boolean offers(String key, Class<?> kind) {
        if (kind == null || propKeys != null && !propKeys.contains(key)) {
            return false;
        }
        for (Class<?> t : propTypes) {
            if (t.isAssignableFrom(kind)) {
                return true;
            }
        }
        return false;
    }

    boolean isIncludeChildEntity() {
        return includeChildEntity;
    }

    public void setIncludeChildEntity(boolean includeChildEntity) {
        this.includeChildEntity = includeChildEntity;
    }

    String getCurrentEntity() {
        return currentEntity;
    }

    public void setCurrentEntity(String currentEntity) {
        this.currentEntity = currentEntity;
    }

    boolean isOnlyPhysicsField() {
        return onlyPhysicsField;
    }

    public void setOnlyPhysicsField(boolean onlyPhysicsField) {
        this.onlyPhysicsField = onlyPhysicsField;
    }

    boolean isIncludeEntryEntityAsKeyPrefix() {
        return includeEntryEntityAsKeyPrefix;
    }

    public void setIncludeEntryEntityAsKeyPrefix(boolean includeEntryEntityAsKeyPrefix) {
        this.includeEntryEntityAsKeyPrefix = includeEntryEntityAsKeyPrefix;
    }

    public void setIncludeBDPropPK(boolean includeBDPropPK) {
        this.includeBDPropPK = includeBDPropPK;
    }

    public void setIncludeBDRefProp(boolean includeBDRefProp) {
        this.includeBDRefProp = includeBDRefProp;
    }
}
