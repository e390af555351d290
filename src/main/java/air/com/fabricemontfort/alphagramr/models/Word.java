/*
 * One word entry held in plain public fields, all set by the constructor: uid, alphagram, word,
 * spelling, length and points. Serializable lets it go through Java serialization.
 */
package air.com.fabricemontfort.alphagramr.models;

import java.io.Serializable;

public class Word implements Serializable {
    public int uid;
    public String alphagram;
    public String word;
    public String spelling;
    public int word_length;
    public int points;

    public Word(int uid, String alphagram, String word, String spelling, int word_length, int points) {
        this.uid = uid;
        this.alphagram = alphagram;
        this.word = word;
        this.spelling = spelling;
        this.word_length = word_length;
        this.points = points;
    }
}
