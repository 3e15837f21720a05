/*
 * Groups the inputs for building an attendance item: a quota line detail, a generation config, a
 * calculation-rule entity, an attendance item id and the local date orgEndLocal. Callers get a
 * Builder from builder(), set any fields, then call build(). build copies whatever the builder
 * holds and checks nothing, so unset fields stay null. There are no setters, so the fields stay
 * fixed once built, but the objects they point to are shared with the caller.
 */
package kd.wtc.wtes.business.quota.model;

import java.time.LocalDate;

import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class BuildStarAttItemParam {
    private QTLineDetail detail;
    private QTGenConfig genConfig;
    private IEntity qtCalRule;
    private Long attItemId;
    private LocalDate orgEndLocal;

    /**
     * The constructor is private, so build() is the only way to create an instance.
     */
    private BuildStarAttItemParam(Builder builder) {
        this.detail = builder.detail;
        this.genConfig = builder.genConfig;
        this.qtCalRule = builder.qtCalRule;
        this.attItemId = builder.attItemId;
        this.orgEndLocal = builder.orgEndLocal;
    }

    // Builder 类
    public static class Builder {
        private QTLineDetail detail;
        private QTGenConfig genConfig;
        private IEntity qtCalRule;
        private Long attItemId;
        private LocalDate orgEndLocal;

        public Builder detail(QTLineDetail detail) {
            this.detail = detail;
            return this;
        }

        public Builder genConfig(QTGenConfig genConfig) {
            this.genConfig = genConfig;
            return this;
        }

        public Builder qtCalRule(IEntity qtCalRule) {
            this.qtCalRule = qtCalRule;
            return this;
        }

        public Builder attItemId(Long attItemId) {
            this.attItemId = attItemId;
            return this;
        }

        public Builder orgEndLocal(LocalDate orgEndLocal) {
            this.orgEndLocal = orgEndLocal;
            return this;
        }

        /**
         * Each call makes a new object from the builder's current fields. One builder can
         * therefore produce several instances, and later setter calls affect only later builds.
         */
        public BuildStarAttItemParam build() {
            return new BuildStarAttItemParam(this);
        }
    }

    // 静态方法创建 Builder
    public static Builder builder() {
        return new Builder();
    }

    // Getters
    public QTLineDetail getDetail() {
        return detail;
    }

    public QTGenConfig getGenConfig() {
        return genConfig;
    }

    public IEntity getQtCalRule() {
        return qtCalRule;
    }

    public Long getAttItemId() {
        return attItemId;
    }

    public LocalDate getOrgEndLocal() {
        return orgEndLocal;
    }
}
