package com.zendenia.core.aspects.messaging;

import com.zendenia.core.App;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.businesslogic.BusinessLogic;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.event.bo.ObjEventExternal;
import com.zendenia.core.event.bo.ObjEventLogic;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.util.LogUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * La presente classe utilizza il sistema dei messaggi, questa classe si occupa di chiamare il dispatcher quando necessario.
 * Il sistema degli aspetti è quindi parte in causa della messaggistica
 */
@Aspect
public class MessagingToDispatcherAspect extends AbstractMessagingAspect {

    public static final String SERVICE_DISPATCHER = "ServiceDispatcher";
    /**
     * Events whose dispatch check returned true, keyed to the connection they were found on; a
     * later status change is forwarded to the dispatcher only when the event is still here with
     * the same connection.
     */
    private Map<ObjEvent, IConnection> isEventPreMessageValid = new HashMap<>();
    /**
     * Single flag shared by every agent and group dispatch: it is set by the group check and
     * cleared after any dispatch message or any final unit status.
     */
    private boolean isGroupPreMessageValid = false;

    /**
     * Gestisce la prima operazione da fare su un oggetto. Viene evitato di cercare un oggetto su repository
     * per verificare erano necessarie delle modifiche. Se necessario modifiche si segna l'oggetto come valido.
     */
    @Around("isSendMessageToDispatcherExecution(ObjEvent, ObjAgent)")
    public Object preMessageDispatcherForEvent(ProceedingJoinPoint pjp) throws Throwable {
        return preMessageToDispatcherForEventJP(pjp);
    }

    /**
     * Gestisce la prima operazione da fare su un oggetto. Viene evitato di cercare un oggetto su repository
     * per verificare erano necessarie delle modifiche. Se necessario modifiche si segna l'oggetto come valido.
     */
    @Around("isDispatchTopGroups(ObjAgent) || isDispatchSubGroups(ObjAgent)")
    public Object preMessageDispatcherForGroup(ProceedingJoinPoint pjp) throws Throwable {
        return preMessageToDispatcherForGroupJP(pjp);
    }

    /**
     * Passo 2 per inviare un messaggio. Se modifica lo stato di un'istanza su database manda la notifica a se stesso.
     * Notifica quindi al dispatcher il cambiamento di stato.
     */
    @AfterReturning("messageForUpdateUnitStatus(ObjTaskDefinition, EnmInstanceStatus, int)")
    public void messageDispatcherForUpdateUnitStatus(JoinPoint jp) throws Throwable {
        sendMessageFromUpdateUnitStatusToDispatcherJP(jp);
    }

    /**
     * Notifica al Dispatcher di cercare le sotto istanze che possono essere eseguite.
     */
    @AfterReturning("messageForDispatch(ObjAgent)")
    public void messageDispatcherForDispatch(JoinPoint jp) throws Throwable {
        sendMessageFromDispatchToDispatcherJP(jp);
    }

    /**
     * Invia un messaggio al dispatcher per cambiare lo stato di un evento.
     * Nel caso in cui si registri un cambiamento di stato dell'evento viene mandata una richiesta al dispatcher
     * per chiedere di ricontrollare lo stato dell'evento. Se l'evento fa ripartire uno dei listener verrà rieseguito correttamente.
     */
    @AfterReturning("messageForSetStatusEvent(ObjEvent, EnmInstanceStatus, Date)")
    public void messageDispatcherForUpdateEventStatus(JoinPoint jp) throws Throwable {
        sendMessageToDispatcherJP(jp);
    }

    /**
     * Invia un messaggio al dispatcher quando si modifica un listener di un evento su un database.
     * Nel caso in cui si sia modificato un listener è possibile che un determinato evento possa avere lo stato cambiato..
     * Inviare un messaggio al dispatcher che deve ricontrollare lo stato
     */
    @AfterReturning("messageForUpdateEventLogic(ObjEventLogic)")
    public void messageDispatcherForUpdateEventLogic(JoinPoint jp) throws Throwable {
        sendMessageToDispatcherJP(jp);
    }

    /**
     * Invia un messaggio al dispatcher quando uno stato di un'istanza di un evento esterno viene modificato.
     * Se lo stato dell'istanza di un evento esterno viene d'un tratto modificato ad uno finale è utile notificare
     * il dispatcher in quanto potrebbe fare avviare una nuova istanza di un gruppo.
     */
    @AfterReturning("messageForUpdateStatusEventExternal(ObjEventExternal, EnmInstanceStatus, boolean)")
    public void messageDispatcherForUpdateStatusEventExternal(JoinPoint jp) throws Throwable {
        sendMessageToDispatcherJP(jp);
    }

    /**
     * Nel caso in cui si effettui un forza di un'istanza si avvisa il dispatcher della connessione dove si trova l'istanza.
     */
    @AfterReturning("messageDispatcherFromForce(ObjExecutionUnit, String)")
    public void messageDispatcherAfterForce(JoinPoint jp) throws Throwable {
        ObjExecutionUnit unit = (ObjExecutionUnit) jp.getArgs()[0];
        IConnection connection = App.getConnectionMgr().getConnection(unit);
        BusinessLogic bl = (BusinessLogic) jp.getTarget();
        bl.sendMessageToServiceAdHoc(SERVICE_DISPATCHER, connection);
    }

    /**
     * Se l'esecuzione restituisce true l'evento viene segnato come valido per la sua connessione.
     */
    private Object preMessageToDispatcherForEventJP(ProceedingJoinPoint pjp) throws Throwable {
        // The advised method must return a primitive boolean; a null or non-boolean result fails
        // on this cast before any state is recorded.
        boolean returnValue = (boolean) pjp.proceed();
        if (returnValue) {
            ObjEvent event = (ObjEvent) pjp.getArgs()[0];
            IConnection connection = App.getConnectionMgr().getConnection(event);

            // Only true results are recorded; a false result leaves an existing entry for the same
            // event untouched.
            isEventPreMessageValid.put(event, connection);
        }
        return returnValue;
    }

    /**
     * Se l'esecuzione restituisce true il gruppo viene segnato come valido.
     */
    private Object preMessageToDispatcherForGroupJP(ProceedingJoinPoint pjp) throws Throwable {
        boolean returnValue = (boolean) pjp.proceed();
        if (returnValue) {
            // Never reset to false here, so a false result after an earlier true one still lets
            // the next dispatch send a message.
            isGroupPreMessageValid = true;

        }
        return returnValue;
    }

    /**
     * Recupera la connessione dell'evento e invia il messaggio al dispatcher.
     */
    protected void sendMessageToDispatcherJP(JoinPoint jp) throws AgileException {
        ObjEvent event = (ObjEvent) jp.getArgs()[0];
        IConnection connection = App.getConnectionMgr().getConnection(event);

        sendMessageToDispatcher(event, connection);
    }

    /**
     * Si occupa di mandare un messaggio al dispatcher per l'evento. Una volta inviato il messaggio viene tolto.
     * Infatti solo un evento qualsiasi in qualsiasi database deve provocare l'invio di un messaggio
     * al dispatcher. Una volta fornito un messaggio viene tolto.
     */
    private void sendMessageToDispatcher(ObjEvent event, IConnection connection) throws AgileException {
        // The event is reloaded before the lookup, so the map key must match by equals rather than
        // by identity for this to hit.
        ObjEvent refreshed = App.getBusinessLogic().initialize(event);

        /**
         * Se gli è stato settato da una triggher che si trova nel medesimo database. Se viene triggerato
         * poi sempre da uno stesso database. Tanto se viene cambiato più volte lo stato tanto vale inviare un'unica notifica.
         */
        if (isEventPreMessageValid.containsKey(refreshed) && connection.equals(isEventPreMessageValid.get(refreshed))) {
            if (refreshed.getTriggers().size() > 0) {
                ObjAgent agent = App.getBusinessLogic().getAgentFromLastInstance(refreshed);
                try {
                    App.getBusinessLogic().sendMessageToService(SERVICE_DISPATCHER, agent, connection);
                } finally {
                    // Removal happens even if sending throws, so a failed notification is not
                    // retried on the next status change.
                    isEventPreMessageValid.remove(event);
                }
            }
        }

        // An event without triggers has nothing to restart, so any pending mark is dropped
        // regardless of connection.
        if (refreshed.getTriggers().size() <= 0) {
            isEventPreMessageValid.remove(event);
        }
    }

    /**
     * Se lo stato è finale notifica il dispatcher dell'agente dell'ultima istanza.
     */
    public void sendMessageFromUpdateUnitStatusToDispatcherJP(JoinPoint jp) throws AgileException {
        ObjTaskDefinition<?> task = (ObjTaskDefinition<?>) jp.getArgs()[0];
        EnmInstanceStatus status = (EnmInstanceStatus) jp.getArgs()[1];

        /**
         * Nel caso sia uno stato finale invia il messaggio e azzera il flag del gruppo
         */
        if (status.isFinalStatus()) {
            // Runs after the status update has returned, so the last instance reflects the new
            // final status.
            ObjAgent agent = ((BusinessLogic) jp.getTarget()).getAgentFromLastInstance(task);
            try {
                IConnection connection = App.getConnectionMgr().getConnection(task);
                ((BusinessLogic) jp.getTarget()).sendMessageToService(SERVICE_DISPATCHER, agent, connection);

            } finally {
                // Cleared even on failure, which suppresses a pending group dispatch message once
                // a unit finishes.
                isGroupPreMessageValid = false;
            }
        }
    }

    /**
     * Viene invocato il dispatcher
     */
    public void sendMessageFromDispatchToDispatcherJP(JoinPoint jp) throws AgileDaoException {
        ObjAgent dispatcher = (ObjAgent) jp.getArgs()[0];
        // Sends only if a group check returned true since the last reset; otherwise dispatching
        // causes no message.
        if (isGroupPreMessageValid) {
            try {
                IConnection connection = App.getConnectionMgr().getConnection(dispatcher);
                ((BusinessLogic) jp.getTarget()).sendMessageToService(SERVICE_DISPATCHER, dispatcher, connection);
            } finally {
                isGroupPreMessageValid = false;
            }
        }
    }

    private ILogProvider fetchLogProvider() {
        return LogUtil.getLogProvider(MessagingToDispatcherAspect.class);
    }

    /**
     * Replaces the whole tracking map, dropping every pending event mark.
     */
    public void setIsEventPreMessageValid(Map<ObjEvent, IConnection> isEventPreMessageValid) {
        this.isEventPreMessageValid = isEventPreMessageValid;
    }

    public void setGroupPreMessageValid(boolean isGroupPreMessageValid) {
        this.isGroupPreMessageValid = isGroupPreMessageValid;
    }

}
