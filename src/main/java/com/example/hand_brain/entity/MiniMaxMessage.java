/*
 * Models a chat response as a list of choices, each wrapping one Message. Its shape matches the
 * choices[].message.content JSON passed to extractThinkingContent in the tests.
 */
package com.example.hand_brain.entity;

import java.util.List;

public class MiniMaxMessage {

    private List<Choice> choices;

    public List<Choice> getChoices() {
        return choices;
    }

    public void setChoices(List<Choice> choices) {
        this.choices = choices;
    }

    public static class Choice {

        private Message message;

        public Message getMessage() {
            return message;
        }

        public void setMessage(Message message) {
            this.message = message;
        }
    }
}
