/*
 * Default command behaviour: hidden unless a subclass overrides isVisiable, and enabled unless it
 * overrides isEnable.
 */
package com.vallerix.proj.bll.command;

public abstract class BaseCommand implements Command {

    @Override
    public boolean isVisiable() {
        return false;
    }

    @Override
    public boolean isEnable() {
        return true;
    }
}
