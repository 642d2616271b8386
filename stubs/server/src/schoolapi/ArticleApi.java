// Stand-in for the school web API's calls of its area: the educational articles.
package schoolapi;

import java.util.stream.Collectors;

/**
 * My treasure: the kindergarten's educational articles of one category.
 */
class ArticleApi {

    static void register(ApiServer s) {
        s.route("GET", "api/EducationArticles/kinder/(\\d+)/category/(\\d+)", call -> {
            call.teacher();
            return s.filter("articles", "KindergartenId", call.intArg(1)).stream()
                    .filter(a -> a.get("CategoryId").getAsInt() == call.intArg(2))
                    .collect(Collectors.toList());
        });
    }
}
