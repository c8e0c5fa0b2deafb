/*
 * Models a chat request as a model name plus an ordered list of Message turns. Both are plain
 * mutable fields with no validation.
 */
package com.example.hand_brain.entity;

import java.util.List;

public class MiniMaxUserMessage {

    private String model;
    private List<Message> messages;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }
}
