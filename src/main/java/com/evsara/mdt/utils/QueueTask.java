/*
 * Describes one unit of queued work: a name, a type, a command, a priority and an opaque payload.
 * The enums fix the allowed types and commands, and each priority carries an integer value, with
 * MAX above DEFAULT above MIN. The payload is the only field that can change after construction.
 */
package com.evsara.mdt.utils;

public class QueueTask
{
    public static enum MDTQueueTask_Type
    {
        ResponseUpload,
        TestStatusUpdate,
        NetworkCyclicOperation,
        Type_General,
    }

    public static enum MDTQueueTask_Command
    {
        UploadAllResponses,
        UploadSessionResponses,
        UploadTestStatusUpdate,
        SendNetworkRequest,
        Command_EOS,
        General,
    }

    public static enum MDTQueueTask_Priority
    {
        /**
         * The values 1024, 0 and -1024 give a numeric order that can be compared directly.
         */
        MAX(1024),
        DEFAULT(0),
        MIN(-1024);

        MDTQueueTask_Priority(int _value)
        {
            this.value = _value;
        }
        private int value;
        public int getValue() { return value; }
    }

    private String name;
    private MDTQueueTask_Type type;
    private MDTQueueTask_Command command;
    private MDTQueueTask_Priority priority;
    private Object payload;

    public QueueTask(String _name, MDTQueueTask_Type _type, MDTQueueTask_Command _command, MDTQueueTask_Priority _priority, Object _payload) {
        this.name = _name;
        this.type =_type;
        this.command = _command;
        this.priority = _priority;
        this.payload = _payload;
    }

    public static String getTypeDescription(MDTQueueTask_Type type)
    {
        // The description is the constant's declared name, so renaming a constant changes the text
        // that is produced.
        String description =  type.name();   // in java  enum.name is the string representation
        return description;
    }

    public static String getCommandDescription(MDTQueueTask_Command type)
    {
        String description =  type.name();   // in java  enum.name is the string representation
        return description;
    }

    public String getName() {
        return name;
    }

    public MDTQueueTask_Type getType() {
        return type;
    }

    public MDTQueueTask_Command getCommand() {
        return command;
    }

    public Object getPayload() {
        return payload;
    }

    public MDTQueueTask_Priority getPriority() {
        return priority;
    }

    // replaces the payload and returns the previous one
    public Object setPayload(Object payload) {
        Object oldPayload = this.payload;
        this.payload = payload;
        return oldPayload;
    }

    @Override
    public String toString()
    {
        // The payload is left out of the text so that it never ends up in log output.
        String stringDesc = "name:" + name + " type:" + type + " command:" + command + " priority:" + priority + " payload:" + "NOT PRINTED";
        return stringDesc;
    }
}
