package az.ustad.vgadajslovo.Service;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import az.ustad.vgadajslovo.Model.Question;
import az.ustad.vgadajslovo.R;

/**
 * Answers of the 50/50 and phone jokers for a question.
 */
public class JokerHelper {
    private Context context;
    private Random random = new Random();

    public JokerHelper(Context c) {
        context = c;
    }

    /**
     * The two wrong options to hide; none when the question has fewer than three options.
     */
    public List<String> YariYariya(Question question) {
        List<String> wrong = new ArrayList<>();
        if (question.Options == null || question.Options.size() < 3)
            return wrong;
        for (String option : question.Options)
            if (!option.equals(question.Answer))
                wrong.add(option);
        Collections.shuffle(wrong, random);
        return new ArrayList<>(wrong.subList(0, Math.min(2, wrong.size())));
    }

    /**
     * The friend's answer: right with probability 0.9 at level 1 down to 0.5 at level 12; otherwise
     * half the time a wrong word of the same length, half the time "I don't know".
     */
    public String TelefonCevap(Question question) {
        String answer = question.Answer.toUpperCase();
        double right = 0.9 - (question.Level - 1) * 0.4 / 11;
        double r = random.nextDouble();

        if (r < right)
            return context.getString(R.string.str_phone_think, answer);
        if (r < right + (1 - right) / 2)
            return context.getString(R.string.str_phone_dont_know);
        String alphabet = context.getString(R.string.str_sait) + context.getString(R.string.str_samit);
        return context.getString(R.string.str_phone_maybe, WrongWord(answer, alphabet));
    }

    /**
     * Swaps two letters or changes one until the word differs from the answer.
     */
    private String WrongWord(String answer, String alphabet) {
        char[] c = answer.toCharArray();
        do {
            int i = random.nextInt(c.length), j = random.nextInt(c.length);
            if (random.nextBoolean()) {
                char t = c[i];
                c[i] = c[j];
                c[j] = t;
            } else
                c[i] = alphabet.charAt(random.nextInt(alphabet.length()));
        } while (String.valueOf(c).equals(answer));
        return String.valueOf(c);
    }
}
