/*
 * Builds question lists from JSON assets in two modes. A fresh package has one random question per
 * level, avoiding ids that DBOperations reports as answered for that level. A duel package is
 * rebuilt from given ids. GetRandomQuestion draws a single replacement with the same memory. Every
 * call reads its file again, and a file that fails to read is logged and counts as empty.
 */
package az.ustad.vgadajslovo.Service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import az.ustad.vgadajslovo.Model.Question;

/**
 * Reads the questions from assets/questions/<lang>_<category>.json and picks them by level, using
 * the answered-question memory of DBOperations.
 */
public class GetQuestionHelper {
    private Context context;
    private DBOperations db;
    private Random random = new Random();

    public GetQuestionHelper(Context c) {
        context = c;
        db = new DBOperations(context);
    }

    /**
     * With ids null: one question per level 1..count, not answered yet; a used-up level has its
     * memory cleared. With ids: those questions in that order, from any question file.
     */
    public List<Question> ListQuestionPackage(int count, List<String> ids) {
        // The file for the current language and category is searched first; other files are read
        // only for ids it lacks.
        List<Question> all = ReadQuestions(CurrentFile());
        List<Question> list = new ArrayList<>();

        if (ids != null) {
            for (String id : ids) {
                Question question = FindById(all, id);
                try {
                    // The null check stops reading further files once the id is found, though the
                    // loop still runs over the rest of the listing.
                    for (String file : context.getAssets().list("questions")) {
                        if (question == null)
                            question = FindById(ReadQuestions(file), id);
                    }
                } catch (Exception e) {
                    // A failed listing is only logged, and the id stays unfound.
                    UtilHelper.ErrorLog("ListQuestionPackage: " + e.getMessage(), "", false);
                }
                // Unknown ids are skipped, so the result can be shorter than ids, with later
                // questions moving up.
                if (question != null)
                    list.add(question);
            }
            return list;
        }

        for (int level = 1; level <= count; level++) {
            // For example, with level 3 holding A, B and C, and A and B answered, only C is free.
            List<Question> free = Without(ByLevel(all, level), db.getAnsweredQuestionGuidByLevel(String.valueOf(level)));
            if (free.isEmpty()) {
                // When every question of a level is answered, that level's memory is cleared and
                // all its questions are free again.
                db.deleteAnsweredQuestionByLevel(String.valueOf(level));
                free = ByLevel(all, level);
            }
            list.add(free.get(random.nextInt(free.size())));
        }
        return list;
    }

    /**
     * Another question of the level: one not answered yet, else any but the last shown one.
     */
    public Question GetRandomQuestion(int level) {
        List<Question> all = ByLevel(ReadQuestions(CurrentFile()), level);
        List<String> answered = db.getAnsweredQuestionGuidByLevel(String.valueOf(level));
        List<Question> free = Without(all, answered);
        // Example: with A and B both answered and B last in the list, free becomes A, so the last
        // answered question is not drawn straight again.
        if (free.isEmpty() && !answered.isEmpty())
            free = Without(all, answered.subList(answered.size() - 1, answered.size()));
        // Still empty when the level has a single question or nothing was answered, and then any
        // question of the level may come.
        if (free.isEmpty())
            free = all;
        return free.get(random.nextInt(free.size()));
    }

    private String CurrentFile() {
        // Language "EN" with category 2 gives "en_2.json".
        return UtilHelper.GetLanguage().toLowerCase() + "_" + UtilHelper.GetCategory() + ".json";
    }

    private List<Question> ReadQuestions(String file) {
        // Falls back to a new Gson when AppController has not set one yet.
        Gson gson = UtilHelper.gson != null ? UtilHelper.gson : new Gson();
        try (InputStreamReader reader = new InputStreamReader(context.getAssets().open("questions/" + file), StandardCharsets.UTF_8)) {
            // The TypeToken carries the generic List<Question> type that Gson needs.
            return gson.fromJson(reader, new TypeToken<List<Question>>() {}.getType());
        } catch (Exception e) {
            UtilHelper.ErrorLog("ReadQuestions " + file + ": " + e.getMessage(), "", false);
            // An empty list lets callers go on with no questions instead of an exception.
            return new ArrayList<>();
        }
    }

    private List<Question> ByLevel(List<Question> questions, int level) {
        List<Question> list = new ArrayList<>();
        for (Question question : questions)
            if (question.Level == level)
                list.add(question);
        return list;
    }

    private List<Question> Without(List<Question> questions, List<String> ids) {
        List<Question> list = new ArrayList<>();
        for (Question question : questions)
            if (!ids.contains(question.Id))
                list.add(question);
        return list;
    }

    private Question FindById(List<Question> questions, String id) {
        for (Question question : questions)
            if (question.Id.equals(id))
                return question;
        return null;
    }
}
