package dev.quaberex.sm.math;

import java.util.List;

/**
 * One school task. Gson fills it from the AI's JSON by these field names.
 */
public class TaskData {
    private String subject;
    private int grade;
    private String topic;
    private String question;
    private String answer;
    private List<String> acceptableAnswers;
    private String explanation;

    public TaskData(String subject, int grade, String topic, String question, String answer, List<String> acceptableAnswers, String explanation) {
        this.subject = subject;
        this.grade = grade;
        this.topic = topic;
        this.question = question;
        this.answer = answer;
        this.acceptableAnswers = acceptableAnswers;
        this.explanation = explanation;
    }

    public String getSubject() {
        return subject;
    }

    public int getGrade() {
        return grade;
    }

    public String getTopic() {
        return topic;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    /** Never null: a task without the list holds an empty one. */
    public List<String> getAcceptableAnswers() {
        return acceptableAnswers != null ? acceptableAnswers : List.of();
    }

    public String getExplanation() {
        return explanation;
    }
}
