/*
 * Holds one shared MessageDescriptor, built at class load from the STRING and MESSAGE field kinds
 * with an empty ProtoList.
 */
package ads.internal;

import ads_mobile_sdk.FieldKind;
import ads_mobile_sdk.MessageDescriptor;
import ads_mobile_sdk.ProtoList;

public abstract class StringMessageDescriptor {
    public static final MessageDescriptor descriptor = new MessageDescriptor(FieldKind.STRING, FieldKind.MESSAGE, ProtoList.empty());
}
