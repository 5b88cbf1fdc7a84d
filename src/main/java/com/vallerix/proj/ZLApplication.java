/*
 * A lazily created single instance keeps a registry of Command objects keyed by code. doCommand by
 * code looks up the command, ignores unknown codes, and runs it only when isEnable() returns true.
 */
package com.vallerix.proj;

import com.vallerix.proj.bll.command.Command;

import java.util.HashMap;

public class ZLApplication {
    private static ZLApplication instance = null;
    
    public static ZLApplication getInstance(){
        if(instance==null){
            instance = new ZLApplication();
        }
        return instance;
    }
    
    private HashMap<String, Command> mCommandMap = new HashMap<String, Command>();
    
    public void addCommand(String code, Command command) {
    	// Registering a code that already exists replaces the earlier command.
    	mCommandMap.put(code, command);
    }
    
    public Command getCommand(String code) {
        return mCommandMap.get(code);
    }
    
    public void doCommand(Command command) {
    	if(command.isEnable()) {
    		command.run();
    	}
    }
    
    public void doCommand(String code) {
        Command command = getCommand(code);
        if (command!=null) {
            doCommand(command);
        }
    }
}
