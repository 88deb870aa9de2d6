package com.drasano.emojipop.notification;

/** The hint service's interface, bound by GameActivity. */
interface IRemoteService {
    /** The component a hint notification opens. */
    void setResultComponent(String packageName, String className);
    int getPid();
    /** The quiz to hint at, as JSON: qid, word, answer, level, display, qnum. */
    void setQuiz(String qjson);
}
