package PrineVel;

/** The engine's submission manager, as the server's own code sees it. */
public interface SubmissionManagerInterface {
}
