/*
 * Event carrying a command name plus its payload, which is stored in the inherited objArg field.
 */
package com.gartarex.outlander.im.command;

import com.pelvilix.app.EventBusEvent;

public class CommandEvent extends EventBusEvent{

        public String name = "";

        public CommandEvent(String name, Object object) {
            this.name = name;
            objArg = object;
        }

}
