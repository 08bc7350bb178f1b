package continuation;

/** What a suspend block resumes when it finishes: the completion handed to its constructor. */
public interface ResumeCallback {
}
