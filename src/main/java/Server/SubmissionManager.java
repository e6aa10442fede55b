package Server;

import PrineVel.SubmissionManagerInterface;

/** The engine's submission manager: one for the engine, shared by its sessions. */
public class SubmissionManager implements SubmissionManagerInterface {
}
