/*
 * Request body for posting a review. The constructor flattens a map from question id to rating
 * into a list of AnswerDto, and Gson writes the fields under their @SerializedName names.
 */
package com.mirotra.customer.core.history.network.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A customer's review of a past order: overall rating 1..5, comment, and a 1..5 answer per
 * review question.
 */
public class OrderReviewRequestDto {

    @SerializedName("rating")
    public int rating;
    @SerializedName("comment")
    public String comment;
    @SerializedName("answers")
    public List<AnswerDto> answers;

    /**
     * answers must not be null, and neither may any of its values, since each is unboxed to int.
     * An empty map gives an empty list, and the list follows the map's iteration order.
     */
    public OrderReviewRequestDto(int rating, String comment, Map<String, Integer> answers) {
        this.rating = rating;
        this.comment = comment;
        this.answers = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : answers.entrySet()) {
            this.answers.add(new AnswerDto(entry.getKey(), entry.getValue()));
        }
    }

    public static class AnswerDto {
        @SerializedName("questionId")
        public String questionId;
        @SerializedName("rating")
        public int rating;

        public AnswerDto(String questionId, int rating) {
            this.questionId = questionId;
            this.rating = rating;
        }
    }
}
