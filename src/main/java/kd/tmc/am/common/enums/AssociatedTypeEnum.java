/*
 * Maps the single-letter codes A to K to multi-language names of associated bill kinds, such as
 * bank account management, deposits, loan contracts and guarantees. Each name is loaded from the
 * tmc-am-formplugin resources under the key "AssociatedTypeEnum_" plus the letter. The static
 * getName(String) scans the constants in order and returns the localized name of the first
 * constant whose code matches, or null when none does.
 */
package kd.tmc.am.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 关联单据枚举
 */
public enum AssociatedTypeEnum {

    /**
     * Each constant takes a default text, a resource key built from the enum's simple name and the
     * letter, and a stored code that is the same as the constant's name.
     */
    A(new MultiLangEnumBridge("银行账户管理",AssociatedTypeEnum.class.getSimpleName()+"_A","tmc-am-formplugin"),"A"),
    B(new MultiLangEnumBridge("合作金融机构",AssociatedTypeEnum.class.getSimpleName()+"_B","tmc-am-formplugin"),"B"),
    C(new MultiLangEnumBridge("票据备查簿",AssociatedTypeEnum.class.getSimpleName()+"_C","tmc-am-formplugin"),"C"),
    D(new MultiLangEnumBridge("定期存款",AssociatedTypeEnum.class.getSimpleName()+"_D","tmc-am-formplugin"),"D"),
    E(new MultiLangEnumBridge("通知存款",AssociatedTypeEnum.class.getSimpleName()+"_E","tmc-am-formplugin"),"E"),
    F(new MultiLangEnumBridge("理财申购",AssociatedTypeEnum.class.getSimpleName()+"_F","tmc-am-formplugin"),"F"),
    G(new MultiLangEnumBridge("银行借款合同",AssociatedTypeEnum.class.getSimpleName()+"_G","tmc-am-formplugin"),"G"),
    H(new MultiLangEnumBridge("企业借款合同",AssociatedTypeEnum.class.getSimpleName()+"_H","tmc-am-formplugin"),"H"),
    I(new MultiLangEnumBridge("担保合同",AssociatedTypeEnum.class.getSimpleName()+"_I","tmc-am-formplugin"),"I"),
    J(new MultiLangEnumBridge("收函登记",AssociatedTypeEnum.class.getSimpleName()+"_J","tmc-am-formplugin"),"J"),
    K(new MultiLangEnumBridge("收证登记",AssociatedTypeEnum.class.getSimpleName()+"_K","tmc-am-formplugin"),"K");

    private MultiLangEnumBridge name;

    private String value;

    AssociatedTypeEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        // The text is loaded on every call rather than stored, so it is resolved when it is asked
        // for.
        return name.loadKDString();
    }

    public String getValue() {
        return value;
    }

    /**
     * Linear scan; for example, getName("C") returns the loaded name for key AssociatedTypeEnum_C,
     * while getName("Z") or getName(null) returns null because no code equals it.
     */
    public static String getName(String value) {
        String name = null;
        for (AssociatedTypeEnum type : AssociatedTypeEnum.values()) {
            if (type.getValue().equals(value)) {
                name = type.getName();
                break;
            }
        }
        return name;
    }
}
