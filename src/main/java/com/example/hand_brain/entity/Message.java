/*
 * Holds one chat message as three mutable strings: role, content and type. Nothing is checked. The
 * tests pick out user turns by comparing role with "user".
 */
package com.example.hand_brain.entity;

public class Message {

    private String role;
    private String content;
    private String type;

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
