/*
 * Declares no members; subclasses inherit MRGSActivity's behaviour unchanged.
 */
package com.sellevan.common;

public abstract class GPBaseActivity extends MRGSActivity {
}
