/*
 * Spring configuration that wires the action module's beans. It registers the handlers for
 * command, action set, add, remove, generic and cancel actions; the queue-based executor; two task
 * consumers; and the deque that holds pending action tasks. The beans link up at injection: the
 * executor takes the named deque and every ActionTaskConsumer bean in the context. The generic
 * action handler and the cancel handler in turn receive the executor.
 */
package com.valtarex.mtp.core.module.actions.config;

import com.valtarex.mtp.core.generic.data.repository.support.GenericRepositoryFactory;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.generic.utils.AuditEventManager;
import com.valtarex.mtp.core.i18n.TafI18n;
import com.valtarex.mtp.core.job.JobService;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.module.actions.execution.ActionExecutor;
import com.valtarex.mtp.core.module.actions.execution.ActionSetTaskConsumer;
import com.valtarex.mtp.core.module.actions.execution.ActionTaskConsumer;
import com.valtarex.mtp.core.module.actions.execution.CommandActionTaskConsumer;
import com.valtarex.mtp.core.module.actions.execution.QueueActionExecutor;
import com.valtarex.mtp.core.module.actions.handlers.ActionCancelHandler;
import com.valtarex.mtp.core.module.actions.handlers.ActionHandler;
import com.valtarex.mtp.core.module.actions.handlers.ActionSetHandler;
import com.valtarex.mtp.core.module.actions.handlers.AddActionHandler;
import com.valtarex.mtp.core.module.actions.handlers.CommandActionHandler;
import com.valtarex.mtp.core.module.actions.handlers.RemoveActionHandler;
import com.valtarex.mtp.core.module.actions.util.ActionTask;
import com.valtarex.mtp.core.module.actions.util.ExtendedBlockingDeque;
import com.valtarex.mtp.core.module.actions.util.ExtendedLinkedBlockingDeque;
import com.valtarex.mtp.core.schema.SchemaValidator;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SpringActionConfiguration {


    @Bean(name="commandActionHandler")
    @Autowired
    public CommandActionHandler commandActionHandler(MetaDataDefinitionService metaDataDefinitionService, TafI18n tafI18n, SchemaValidator schemaValidator, DomainServiceFactory domainServiceFactory) {
        // The constructor's parameter order matches this method's, so the arguments pass straight
        // through.
        return new CommandActionHandler(metaDataDefinitionService, tafI18n, schemaValidator, domainServiceFactory);
    }


    @Bean(name= "actionSetHandler")
    @Autowired
    public ActionSetHandler actionSetHandler(MetaDataDefinitionService metaDataDefinitionService, TafI18n tafI18n, DomainServiceFactory domainServiceFactory, GenericRepositoryFactory genericRepositoryFactory) {
        // The constructor takes the same services in a different order from this method's
        // parameters, so reorder with care when editing either side.
        return new ActionSetHandler(domainServiceFactory, tafI18n, metaDataDefinitionService, genericRepositoryFactory);
    }

    @Bean(name="addActionHandler")
    @Autowired
    public AddActionHandler addActionHandler(DomainServiceFactory domainServiceFactory,
                                             GenericRepositoryFactory genericRepositoryFactory, MetaDataDefinitionService metaDataDefinitionService) {
        return new AddActionHandler(domainServiceFactory, genericRepositoryFactory, metaDataDefinitionService);
    }

    @Bean(name="removeActionHandler")
    @Autowired
    public RemoveActionHandler removeActionHandler(DomainServiceFactory domainServiceFactory,
                                                   MetaDataDefinitionService metaDataDefinitionService, GenericRepositoryFactory genericRepositoryFactory) {
        return new RemoveActionHandler(domainServiceFactory, metaDataDefinitionService, genericRepositoryFactory);
    }


    /**
     * Asks for an ActionExecutor by type, so it needs exactly one matching candidate in the
     * context.
     */
    @Bean(name="actionHandler")
    @Autowired
    public ActionHandler actionHandler(DomainServiceFactory domainServiceFactory,
                                       GenericRepositoryFactory genericRepositoryFactory, MetaDataDefinitionService metaDataDefinitionService, TafI18n tafI18n,
                                       ActionExecutor actionExecutor) {
        return new ActionHandler(domainServiceFactory, genericRepositoryFactory, metaDataDefinitionService, tafI18n, actionExecutor);
    }

    /**
     * Spring fills actionTaskConsumers with every bean assignable to ActionTaskConsumer. Adding or
     * removing such a bean changes what the executor receives without any edit here.
     */
    @Bean()
    @Autowired
    public QueueActionExecutor queueActionExecutor(MetaDataDefinitionService metaDataDefinitionService,
                                                   AuditEventManager auditEventManager, DomainServiceFactory domainServiceFactory, Collection<ActionTaskConsumer> actionTaskConsumers,
                                                   @Qualifier("actionExecutionQueue") ExtendedBlockingDeque<ActionTask> executionQueue) {
        QueueActionExecutor queueActionExecutor = new QueueActionExecutor(metaDataDefinitionService,
                domainServiceFactory, auditEventManager, actionTaskConsumers, executionQueue);
        // initializeQueueConsumer runs before the container gets the bean, so every bean injected
        // with this executor finds it already initialized.
        queueActionExecutor.initializeQueueConsumer();
        return queueActionExecutor;
    }


    @Bean()
    @Autowired
    public CommandActionTaskConsumer commandActionTaskConsumer(JobService jobService, TafI18n i18n) {
        return new CommandActionTaskConsumer(jobService, i18n);
    }

    @Bean()
    @Autowired
    public ActionSetTaskConsumer actionSetTaskConsumer(DomainServiceFactory domainServiceFactory, MetaDataDefinitionService metaDataDefinitionService) {
        return new ActionSetTaskConsumer(metaDataDefinitionService, domainServiceFactory);
    }


    @Bean(name="actionExecutionQueue")
    public ExtendedBlockingDeque<ActionTask> actionTasksExecution() {
        return new ExtendedLinkedBlockingDeque<ActionTask>();
    }


    /**
     * Requires the concrete QueueActionExecutor, unlike actionHandler, which asks for the
     * ActionExecutor type.
     */
    @Bean(name="actionCancelHandler")
    @Autowired
    public ActionCancelHandler actionCancelHandler(
            DomainServiceFactory domainServiceFactory, MetaDataDefinitionService metaDataDefinitionService,
            QueueActionExecutor actionExecutor) {
        return new ActionCancelHandler(domainServiceFactory, metaDataDefinitionService, actionExecutor);
    }
}
