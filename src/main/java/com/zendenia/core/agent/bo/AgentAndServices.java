/*
 * Pairs one agent with a set of services; the set starts empty so addService works without a prior
 * setServices, while setServices replaces it outright and passing null makes later addService
 * calls throw.
 */
package com.zendenia.core.agent.bo;

import com.zendenia.core.service.bo.ObjService;

import java.util.HashSet;
import java.util.Set;

public class AgentAndServices {
    private ObjAgent agent;
    private Set<ObjService> services = new HashSet<ObjService>();

    public AgentAndServices() {

    }

    public ObjAgent getAgent() {
        return agent;
    }

    public void setAgent(ObjAgent agent) {
        this.agent = agent;
    }

    public Set<ObjService> getServices() {
        return services;
    }

    public void setServices(Set<ObjService> services) {
        this.services = services;
    }

    public void addService(ObjService service) {
        services.add(service);
    }
}
