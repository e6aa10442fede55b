package PrineVel.Activation;

/** The registration of a process with an activation service, which restarts it when it ends. */
public interface ActivationService {

   void register() throws ActivationException;

   void unregister() throws ActivationException;
}
